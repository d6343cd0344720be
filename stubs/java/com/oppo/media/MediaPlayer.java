// Stand-in for the phone framework's media player: the stock MediaPlayer, with an error listener that is
// handed this player.
package com.oppo.media;

public class MediaPlayer extends android.media.MediaPlayer {

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    public void setOnErrorListener(final OnErrorListener listener) {
        if (listener == null) {
            super.setOnErrorListener(null);
            return;
        }
        super.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
                return listener.onError(MediaPlayer.this, what, extra);
            }
        });
    }
}
