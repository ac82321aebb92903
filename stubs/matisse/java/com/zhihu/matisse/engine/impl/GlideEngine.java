// Stand-in for the Matisse image picker (the library is not served here): the Glide thumbnail loader,
// which the system picker used by this stand-in does not need.
package com.zhihu.matisse.engine.impl;

import com.zhihu.matisse.engine.ImageEngine;

/**
 * Loads nothing, unlike the library's version, which loads images through Glide.
 */
public class GlideEngine implements ImageEngine {
}
