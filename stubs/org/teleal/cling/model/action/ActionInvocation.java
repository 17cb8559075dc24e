/*
 * Stub (not Cling itself): a small in-process replacement of the Cling 1.0 UPnP class org.teleal.cling.model.action.ActionInvocation for the
 * calls the program makes. See org.teleal.cling.standin.RendererStandin for the TV renderer it talks to.
 */
package org.teleal.cling.model.action;

import org.teleal.cling.model.meta.Action;
import org.teleal.cling.model.meta.Service;

import java.util.LinkedHashMap;
import java.util.Map;

/** One call of an action: its input values, then its output values or its failure. */
public class ActionInvocation<S extends Service> {
    private final Action<S> action;
    private final Map<String, Object> input = new LinkedHashMap<String, Object>();
    private final Map<String, Object> output = new LinkedHashMap<String, Object>();
    private String failure;

    public ActionInvocation(Action<S> action) {
        this.action = action;
    }

    public Action<S> getAction() { return action; }

    public void setInput(String name, Object value) { input.put(name, value); }
    public Object getInput(String name) { return input.get(name); }
    public Map<String, Object> getInputMap() { return input; }

    public void setOutput(String name, Object value) { output.put(name, value); }
    public Object getOutput(String name) { return output.get(name); }
    public Map<String, Object> getOutputMap() { return output; }

    /**
     * The failure is a plain string here. Cling's invocation holds an ActionException, and its
     * values are typed argument values rather than raw objects.
     */
    public void setFailure(String failure) { this.failure = failure; }
    public String getFailure() { return failure; }

    @Override
    public String toString() {
        return "(ActionInvocation) " + action.getName() + " in " + input + " out " + output;
    }
}
