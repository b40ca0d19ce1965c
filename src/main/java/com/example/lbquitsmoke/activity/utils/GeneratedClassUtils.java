/*
 * Loads the class named like the given one with an underscore appended, and returns the given
 * class when that name doesn't load.
 */
package com.example.lbquitsmoke.activity.utils;

/**
 * Finds the AndroidAnnotations class Name_ generated for Name, or Name itself when there is none.
 */
public class GeneratedClassUtils {

	public static Class<?> get(Class<?> cls) {
		try {
			return Class.forName(cls.getName() + "_");
		} catch (ClassNotFoundException e) {
			return cls;
		}
	}
}
