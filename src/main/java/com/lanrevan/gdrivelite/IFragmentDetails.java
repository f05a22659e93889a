/*
 * Exposes a display name plus the Fragment that owns it.
 */
package com.lanrevan.gdrivelite;

import androidx.fragment.app.Fragment;

public interface IFragmentDetails {

    String getName();
    Fragment getFragmentOwner();
}
