/*
 * Empty subclass of the support-library FileProvider, inheriting all its behaviour.
 */
package com.mivibex.bigwheel.file;

import android.support.v4.content.FileProvider;

public class BigWheelFileProvider extends FileProvider {


}
