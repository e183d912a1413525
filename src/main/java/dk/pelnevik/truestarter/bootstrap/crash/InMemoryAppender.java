package dk.pelnevik.truestarter.bootstrap.crash;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;

/**
 * Keeps every event that passes its filter as one line formatted by its layout, so a crash report
 * can carry the log of this run.
 */
public class InMemoryAppender extends AbstractAppender {
    private final List<String> lines = new CopyOnWriteArrayList<>();

    protected InMemoryAppender(String name, Filter filter, Layout<? extends Serializable> layout,
                               boolean ignoreExceptions, Property[] properties) {
        super(name, filter, layout, ignoreExceptions, properties);
    }

    @Override
    public void append(LogEvent event) {
        lines.add(getLayout().toSerializable(event).toString());
    }

    /**
     * A copy of the lines kept so far, in the order they were logged.
     */
    public List<String> getLines() {
        return new ArrayList<>(lines);
    }

    public static InMemoryAppender createAppender(String name, Filter filter, Layout<? extends Serializable> layout,
                                                  boolean ignoreExceptions, Property[] properties) {
        return new InMemoryAppender(name, filter, layout, ignoreExceptions, properties);
    }
}
