/*
 * Has no fields; its class alone is what tells it apart.
 */
package xyz.sylario.sylario.event;

public class PickOneEvent {
}
