package com.google.android.gles_jni;

/**
 * Part of the GPU stand-in: takes the place of the device's GL binding of this name, whose native
 * set-up the host lacks, so that the EGL interfaces and their constants load. Nothing calls it.
 */
public class GLImpl {
}
