// Stand-in for the Matisse image picker (the library is not served here): the thumbnail loader type.
package com.zhihu.matisse.engine;

/**
 * Declares none of the library's image loading methods.
 */
public interface ImageEngine {
}
