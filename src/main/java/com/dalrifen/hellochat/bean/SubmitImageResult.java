/*
 * Extends ApiBase with a private estimated cost and task id exposed through getters and setters;
 * these stay 0 and null until they are set or deserialized.
 */
package com.dalrifen.hellochat.bean;

public final class SubmitImageResult extends ApiBase {
    private int estimatedCost;
    private String task_id;

    public final int getEstimatedCost() {
        return this.estimatedCost;
    }

    public final void setEstimatedCost(int estimatedCost) {
        this.estimatedCost = estimatedCost;
    }

    public final String getTask_id() {
        return this.task_id;
    }

    public final void setTask_id(String task_id) {
        this.task_id = task_id;
    }
}
