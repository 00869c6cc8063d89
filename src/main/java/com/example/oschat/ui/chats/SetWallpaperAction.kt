/*
 * Applies a wallpaper preset when invoked; the preset with id "default" is sent as null instead.
 */
package com.example.oschat.ui.chats

internal class SetWallpaperAction(
    private val viewModel: ChatConversationViewModel,
    private val preset: WallpaperPreset,
) : () -> Unit {
    override fun invoke() {
        viewModel.setWallpaper(if (preset.id == "default") null else preset.id)
    }
}
