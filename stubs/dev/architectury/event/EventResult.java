// Stand-in for Architectury's EventResult (dev.architectury.event.EventResult): whether a listener stops the evaluation, and with which value.
package dev.architectury.event;

public final class EventResult {
    private static final EventResult PASS = new EventResult(false, null);
    private final boolean interrupt;
    private final Boolean value;

    private EventResult(boolean interrupt, Boolean value) {
        this.interrupt = interrupt;
        this.value = value;
    }

    public static EventResult pass() {
        return PASS;
    }

    public boolean interruptsFurtherEvaluation() {
        return interrupt;
    }

    public Boolean value() {
        return value;
    }
}
