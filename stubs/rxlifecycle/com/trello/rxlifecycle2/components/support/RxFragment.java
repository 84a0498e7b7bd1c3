// Stand-in for RxLifecycle 2's com.trello.rxlifecycle2.components.support.RxFragment: the served
// one extends the old support library's Fragment. The code uses it only as the superclass of its
// fragments and never asks it for lifecycle events, so this is a plain androidx Fragment.
package com.trello.rxlifecycle2.components.support;

import androidx.fragment.app.Fragment;

public class RxFragment extends Fragment {
}
