package in.lanmerel.sdk.models;

/**
 * Declares one method that maps a model string and an options string to a string.
 */
public interface PidOptGenerator {
    String getPidOptions(String model, String options);
}
