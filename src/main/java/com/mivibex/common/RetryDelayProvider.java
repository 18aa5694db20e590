/*
 * Produces retry delays in seconds that grow by a fixed step per failure up to a cap; reset starts
 * over after a success.
 */
package com.mivibex.common;

public class RetryDelayProvider {

    private final int maxDelaySeconds;   // 最大重试间隔（秒），默认 60s
    private final int stepSeconds;       // 每次失败后增加的时间（秒），默认 1s
    private int failureCount = 0;
    private boolean alreadyMax = false;

    public RetryDelayProvider() {
        this(60, 1);
    }

    public RetryDelayProvider(int maxDelaySeconds, int stepSeconds) {
        this.maxDelaySeconds = maxDelaySeconds;
        this.stepSeconds = stepSeconds;
    }

    /**
     * 获取下一次重试等待的秒数，超出最大值后保持最大值
     * @return 延时秒数
     */
    public int getNextDelaySeconds() {
        if (alreadyMax) {
            return maxDelaySeconds;
        }
        // E.g. with max 10 and step 3 the delays are 3, 6, 9, then 12 capped to 10, and 10 from
        // then on; the counter stops once the cap is reached.
        failureCount++;
        int nextDelay = failureCount * stepSeconds;
        if (nextDelay >= maxDelaySeconds) {
            alreadyMax = true;
        }
        return Math.min(nextDelay, maxDelaySeconds);
    }

    /**
     * 成功后重置失败计数器
     */
    public void reset() {
        failureCount = 0;
        alreadyMax = false;
    }

}
