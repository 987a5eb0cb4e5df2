// Stand-in for the iOSDialog library's click listener: the library is not served to this build.
package com.gdacciaro.iOSDialog;

public interface iOSDialogClickListener {
    void onClick(iOSDialog dialog);
}
