package display;

/**
 * What a series graph view may be given to convert its data. The views take it and use no member of
 * it.
 */
public interface GraphDataConverter {
}
