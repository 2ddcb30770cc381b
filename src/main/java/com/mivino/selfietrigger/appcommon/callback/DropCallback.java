package com.mivino.selfietrigger.appcommon.callback;

import android.view.DragEvent;
import android.view.View;

/**
 * Moves a sticker dropped on the image container so it is centred where it was dropped.
 */
public class DropCallback implements View.OnDragListener {

    @Override
    public boolean onDrag(View v, DragEvent event) {
        if (event.getAction() == DragEvent.ACTION_DROP) {
            View sticker = (View) event.getLocalState();
            sticker.setX(event.getX() - sticker.getWidth() / 2);
            sticker.setY(event.getY() - sticker.getHeight() / 2);
        }
        // True for every event, so the container keeps receiving the drag after it starts.
        return true;
    }
}
