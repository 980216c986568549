package com.lorvimex.androidplugin.contactinfo;

import android.app.Fragment;

/**
 * Headless fragment for contact information; MainActivity only attaches it.
 */
public class ContactController extends Fragment
{
}
