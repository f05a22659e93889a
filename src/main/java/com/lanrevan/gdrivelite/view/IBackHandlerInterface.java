/*
 * Declares one callback through which a host is told which fragment is selected.
 */
package com.lanrevan.gdrivelite.view;

import androidx.fragment.app.Fragment;

public interface IBackHandlerInterface {
    void setSelectedFragment(Fragment selectedFragment);
}
