package ush.libclient;

/**
 * Keeps the topic chosen in TopicActivity for the search form.
 */
class TopicData {
    private static TopicData instance = null;
    private TopicItem topic;

    public static TopicData getInstance() {
        if (instance == null)
            instance = new TopicData();
        return instance;
    }

    public void reset() {
        topic = null;
    }

    public TopicItem getTopic() {
        return topic;
    }

    public void setTopic(TopicItem topic) {
        this.topic = topic;
    }
}
