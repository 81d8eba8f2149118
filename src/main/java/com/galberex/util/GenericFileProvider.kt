/*
 * Subclasses the AndroidX FileProvider unchanged, inheriting all its content-provider behaviour.
 */
package com.galberex.util

import androidx.core.content.FileProvider

class GenericFileProvider : FileProvider()
