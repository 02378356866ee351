/*
 * Common fragment base for the forum screens; it adds no behaviour of its own.
 */
package com.wellaren.forum;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
}
