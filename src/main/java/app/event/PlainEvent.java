/*
 * Concrete BaseEvent over Object entries, built only through the no-argument constructor.
 */
package app.event;

public class PlainEvent extends BaseEvent<Object> {

}
