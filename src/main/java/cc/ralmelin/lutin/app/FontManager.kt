package cc.ralmelin.lutin.app

import android.content.res.AssetManager

class FontManager(assets: AssetManager) {
    val medium by lazy {
        assets.loadFlutterFont("assets/fonts/Pretendard-Medium.otf")
    }

    val semiBold by lazy {
        assets.loadFlutterFont("assets/fonts/Pretendard-SemiBold.otf")
    }

    val bold by lazy {
        assets.loadFlutterFont("assets/fonts/Pretendard-Bold.otf")
    }
}
