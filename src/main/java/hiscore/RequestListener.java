/*
 * Receives progress messages and failures from requests at three levels.
 */
package hiscore;

public interface RequestListener {

    void info(String message);

    void debug(String message);

    void error(Exception exception);
}
