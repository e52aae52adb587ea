package com.nordelor.keyboard.statistics;

/**
 * One statistics event: what was done (operation), on what (content), where and in which language.
 */
public class StatisticsEvent {
    private String time;
    private String viewType;
    private String keyword;
    private String operation;
    private String content;
    private String position;
    private String type;
    private String language;

    public StatisticsEvent setOperation(String operation) {
        this.operation = operation;
        return this;
    }

    public String getOperation() {
        return operation;
    }

    public StatisticsEvent setContent(String content) {
        this.content = content;
        return this;
    }

    public String getContent() {
        return content;
    }

    public StatisticsEvent setPosition(String position) {
        this.position = position;
        return this;
    }

    public String getPosition() {
        return position;
    }

    public StatisticsEvent setType(String type) {
        this.type = type;
        return this;
    }

    public String getType() {
        return type;
    }

    public StatisticsEvent setLanguage(String language) {
        this.language = language;
        return this;
    }

    public String getLanguage() {
        return language;
    }

    public StatisticsEvent setTime(String time) {
        this.time = time;
        return this;
    }

    public StatisticsEvent setViewType(String viewType) {
        this.viewType = viewType;
        return this;
    }

    public StatisticsEvent setKeyword(String keyword) {
        this.keyword = keyword;
        return this;
    }

    /** The event's id: its operation code. */
    public StatisticsEvent setEventId(String eventId) {
        return setOperation(eventId);
    }

    /** The value typed (a key's character): the event's content. */
    public StatisticsEvent setValue(String value) {
        return setContent(value);
    }

    /** The keyboard the event happened on (letter, symbol, ...): its view type. */
    public StatisticsEvent setKeyboardType(String keyboardType) {
        return setViewType(keyboardType);
    }

    /** The composing spelling or layout at the event: its keyword. */
    public StatisticsEvent setSpelling(String spelling) {
        return setKeyword(spelling);
    }
}
