// Stand-in for the Play services task result, which no registry serves here: the callbacks a caller adds to an
// asynchronous result; whoever returns a task decides when and how they are called.
package com.google.android.gms.tasks;

public abstract class Task<TResult> {
    public abstract Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener);

    public abstract Task<TResult> addOnFailureListener(OnFailureListener listener);
}
