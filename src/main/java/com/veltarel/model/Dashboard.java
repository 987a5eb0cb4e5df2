/*
 * Wraps a Summary of per-state counts (moving, stopped, offline, idle, inyard, expired) in a
 * Dashboard. getSummary returns null until setSummary has been called.
 */
package com.veltarel.model;

public class Dashboard {

    private Summary summary;

    public Summary getSummary() {
        return summary;
    }

    public void setSummary(Summary summary) {
        this.summary = summary;
    }

    /**
     * Summary is a non-static inner class, so code outside Dashboard needs an enclosing instance
     * to create one, as in dashboard.new Summary(); each count starts at 0.
     */
    public class Summary {
        int moving;
        int stopped;
        int offline;
        int idle;
        int inyard;
        int expired;

        public int getMoving() {
            return moving;
        }

        public void setMoving(int moving) {
            this.moving = moving;
        }

        public int getStopped() {
            return stopped;
        }

        public void setStopped(int stopped) {
            this.stopped = stopped;
        }

        public int getOffline() {
            return offline;
        }

        public void setOffline(int offline) {
            this.offline = offline;
        }

        public int getIdle() {
            return idle;
        }

        public void setIdle(int idle) {
            this.idle = idle;
        }

        public int getInyard() {
            return inyard;
        }

        public void setInyard(int inyard) {
            this.inyard = inyard;
        }

        public int getExpired() {
            return expired;
        }

        public void setExpired(int expired) {
            this.expired = expired;
        }
    }
}
