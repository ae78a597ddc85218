package unnamed;

// Gets the key pressed on a confirm dialog and the tag the dialog was opened with.
public interface ReplyListener {
    /**
     * keyCode is raw; implementers pass it through ScreenPainter.mapKeyCode before comparing.
     */
    void onReply(int keyCode, String tag);
}
