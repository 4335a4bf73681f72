package app.flow;

/**
 * Adds no methods, so the FlowCollector contract applies unchanged.
 */
public interface FlowCollectorSink extends FlowCollector {
}
