/*
 * Subclasses the shared web MainActivity; onCreate only delegates to it.
 */
package ru.ag.kinom;

import android.os.Bundle;

public class MainActivity extends ru.ag.mobilewebv3common.MainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
