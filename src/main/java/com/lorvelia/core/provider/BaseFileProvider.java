/*
 * Exposes app files through the androidx FileProvider, adding no behaviour of its own.
 */
package com.lorvelia.core.provider;

import androidx.core.content.FileProvider;

public class BaseFileProvider extends FileProvider {
}
