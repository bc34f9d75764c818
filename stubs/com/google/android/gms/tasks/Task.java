// Stand-in for the Play Services Task type, which no registry serves: a return type only.
package com.google.android.gms.tasks;

public abstract class Task<TResult> {
}
