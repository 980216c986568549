package com.lorvimex.androidplugin.image;

import android.app.Fragment;

/**
 * Headless fragment for image work; MainActivity only attaches it.
 */
public class ImageController extends Fragment
{
}
