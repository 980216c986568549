/*
 * Static entry points for Unity that forward to one SpeechController on the UI thread of
 * UnityPlayer.currentActivity. An instance must be constructed first: the constructor stores the
 * activity and controller in static fields and schedules init, and every static method uses them.
 * Each call wraps its work in runOnUiThread, which runs it at once on the UI thread and otherwise
 * queues it, so queued calls run in call order after the caller returns. Only
 * checkSpeechRecognizer waits for a result, and toasts depend on isDebug as read when each task
 * runs.
 */
package com.lorvimex.androidplugin.speech;

import android.app.Activity;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class SpeechPlugin {
    /**
     * Starts true, so toasts show until SetDebug(0) has run; the value is handed to the controller
     * on each start.
     */
    private static boolean isDebug = true;
    private static Activity activity;
    private static SpeechController speechController;

    /**
     * Each new instance replaces the static activity and controller, so static calls then reach
     * the newest one.
     */
    public SpeechPlugin() {
        activity = UnityPlayer.currentActivity;
        speechController = new SpeechController(activity);
        initSpeechController();
    }

    /**
     * 0 turns debug off; any other value turns it on and shows a toast with that value.
     */
    public static void SetDebug(final int val) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (val == 0) {
                    isDebug = false;
                } else {
                    isDebug = true;
                    Toast.makeText(activity, "[SpeechPlugin] enable debug " + val, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static boolean checkSpeechRecognizer() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (isDebug) {
                    Toast.makeText(activity, "[SpeechPlugin] checking SpeechRecognizer...", Toast.LENGTH_SHORT).show();
                }
            }
        });
        boolean isSupported = false;

        // checkSupport runs on the UI thread through a FutureTask and get() blocks the caller
        // until it finishes; from the UI thread runOnUiThread runs it inline, so get() returns
        // without waiting.
        FutureTask<Boolean> futureResult = new FutureTask<Boolean>(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return speechController.checkSupport(isDebug);
            }
        });

        activity.runOnUiThread(futureResult);
        try {
            isSupported = futureResult.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return isSupported;
    }

    /**
     * Kept on the UI thread because the recognizer must be created there; start calls queued after
     * it run once it has finished.
     */
    public static void initSpeechController() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                speechController.init();
            }
        });
    }

    /**
     * Events arriving before this task runs are not forwarded, since the controller's listener is
     * still unset.
     */
    public static void setSpeechEventListener(final ISpeech ispeech) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                speechController.setSpeechEventListener(ispeech);
                if (isDebug) {
                    Toast.makeText(activity, "[SpeechPlugin] setSpeechEventListener", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * isMuteBeep true sets the music volume to 0 before listening; numberOfResults caps the
     * entries joined into the Results string.
     */
    public static void startListeningNoBeep(final int numberOfResults, final boolean isMuteBeep) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                speechController.startListeningNoBeep(numberOfResults, isMuteBeep, isDebug);
                if (isDebug) {
                    Toast.makeText(activity, "[SpeechPlugin] startListening with mute beep option", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void startListening(final int numberOfResults) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                speechController.startListening(numberOfResults, isDebug);
                if (isDebug) {
                    Toast.makeText(activity, "[SpeechPlugin] startListening", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void cancel() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                speechController.cancel();
                if (isDebug) {
                    Toast.makeText(activity, "[SpeechPlugin] cancel", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void stopCancel() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                speechController.stopCancel();
                if (isDebug) {
                    Toast.makeText(activity, "[SpeechPlugin] stopCancel", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void stopListening() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                speechController.stopListening();
                if (isDebug) {
                    Toast.makeText(activity, "[SpeechPlugin] removeListener", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * After this, initSpeechController must run again before listening.
     */
    public static void destroySpeechController() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                speechController.destroySpeechController();
                if (isDebug) {
                    Toast.makeText(activity, "[SpeechPlugin] destroySpeechController", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * The volume calls do nothing until init has created the controller's AudioManagerController.
     */
    public static void increaseMusicVolume() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                speechController.increaseMusicVolume();
                if (isDebug) {
                    Toast.makeText(activity, "[TextToSpeechPlugin] increaseMusicVolume", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void increaseMusicVolumeByValue(final int val) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                speechController.increaseMusicVolumeByValue(val);
                if (isDebug) {
                    Toast.makeText(activity, "[TextToSpeechPlugin] increaseMusicVolumeByValue", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void decreaseMusicVolume() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                speechController.decreaseMusicVolume();
                if (isDebug) {
                    Toast.makeText(activity, "[TextToSpeechPlugin] decreaseMusicVolume", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void decreaseMusicVolumeByValue(final int val) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                speechController.decreaseMusicVolumeByValue(val);
                if (isDebug) {
                    Toast.makeText(activity, "[TextToSpeechPlugin] decreaseMusicVolumeByValue", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
