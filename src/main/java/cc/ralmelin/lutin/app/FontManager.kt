/*
 * Loads each of three font assets through loadFlutterFont only on first access, then keeps that
 * result for later reads.
 */
package cc.ralmelin.lutin.app

import android.content.res.AssetManager

class FontManager(assets: AssetManager) {
    val medium by lazy {
        loadFlutterFont(assets, "assets/fonts/Pretendard-Medium.otf")
    }

    val semiBold by lazy {
        loadFlutterFont(assets, "assets/fonts/Pretendard-SemiBold.otf")
    }

    val bold by lazy {
        loadFlutterFont(assets, "assets/fonts/Pretendard-Bold.otf")
    }
}
