package com.jaltano.bnnative;

import android.content.Context;

/**
 * Stand-in for the maker's native decoder of the VIP value (a native library that no registry
 * serves). It decodes nothing and holds no decoder: textDecode always returns an empty string,
 * which LoginManager.decodeVip does not accept, so no VIP status is ever granted through it.
 */
public class BnFmdsz {

    public String textDecode(Context context, String text) {
        return "";
    }
}
