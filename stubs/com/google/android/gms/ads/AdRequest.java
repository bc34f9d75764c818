// Stand-in for the Play Services ad request, which no registry serves: it carries no targeting; ERROR_CODE_NO_FILL is
// the code the loader stand-in reports.
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
