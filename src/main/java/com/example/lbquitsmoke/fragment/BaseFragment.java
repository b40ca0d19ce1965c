/*
 * Abstract base that gives fragments in this package a shared root view field.
 */
package com.example.lbquitsmoke.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Keeps the inflated root view, so a subclass builds its views only on the first onCreateView.
 */
public abstract class BaseFragment extends Fragment {
	/**
	 * Null until a subclass assigns it; package-private, so subclasses in this package read and
	 * write it directly.
	 */
	View rootView;
}
