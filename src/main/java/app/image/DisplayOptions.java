package app.image;

/**
 * Options of an image display (DisplayCallback); none are set yet.
 */
public class DisplayOptions {
}
