/*
 * Callback base class whose subclasses must implement the Wi-Fi connect and disconnect handlers,
 * while overriding onStatus and onError is optional.
 */
package common;

/**
 * Receives the detection status and error messages and the Wi-Fi connect and disconnect events.
 * Status and error messages are ignored unless overridden.
 */
public abstract class StatusListener {
    public void onStatus(String status) {
    }

    public void onError(String error) {
    }

    public abstract void onConnect(String connectedSSID);

    public abstract void onDisconnect(String previousConnectedSSID);
}
