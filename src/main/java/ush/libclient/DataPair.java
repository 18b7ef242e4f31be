package ush.libclient;

/**
 * A key with the text that a spinner shows for it.
 */
class DataPair {
    private final String key;
    private final String value;

    public DataPair(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return value;
    }
}
