// Stand-in for the Facebook Audience Network ad handle, which no registry serves here: the type ad callbacks name.
package com.facebook.ads;

public interface Ad {
}
