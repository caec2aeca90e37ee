package network;

/**
 * The device service's request quota: left of max requests in each period (ms) since timestamp.
 */
public class Quota {
    /**
     * Boxed types so each field can be unset, which isEmpty reports.
     */
    private Long timestamp;
    private Integer left;
    private Integer period;
    private Integer max;

    public Quota(Long timestamp, Integer left, Integer period, Integer max) {
        this.timestamp = timestamp;
        this.left = left;
        this.period = period;
        this.max = max;
    }

    /**
     * Empty while any field is unset, so only a complete quota is stored or updated.
     */
    public boolean isEmpty() {
        // One null field is enough: left set but max null still counts as empty. A left of zero is
        // not empty.
        return timestamp == null || left == null || period == null || max == null;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public Integer getLeft() {
        return left;
    }

    public void setLeft(Integer left) {
        this.left = left;
    }

    public Integer getPeriod() {
        return period;
    }

    public void setPeriod(Integer period) {
        this.period = period;
    }

    public Integer getMax() {
        return max;
    }

    public void setMax(Integer max) {
        this.max = max;
    }
}
