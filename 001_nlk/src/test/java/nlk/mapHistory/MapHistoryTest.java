/*
 * Checks how MapHistory groups actions into steps by their event id, and that this grouping still
 * works after the history is serialized and read back. The step and index queries are checked both
 * before and after the round trip.
 */
package nlk.mapHistory;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

import nlk.base.ObjectId;
import nlk.util.storableEvents.Action;

import org.junit.Test;

/** The recording steps of a map's history: actions of one event share a step, also after loading. */
public class MapHistoryTest {

  /**
   * Each action carries the given event id; consecutive actions with the same id fall into one
   * step.
   */
  private static Action action(ObjectId eventId) {
    Action a = new Action(Action.ENTITY_ADDED_ACTION_ID, "me", new Vector(), 0);
    a.setEventId(eventId);
    return a;
  }

  @Test
  public void stepsGoOnInAHistoryReadBack() throws Exception {
    ObjectId a = new ObjectId(), b = new ObjectId(), c = new ObjectId();
    MapHistory history = new MapHistory();
    history.appendAction(action(a), null);
    history.appendAction(action(a), null);
    history.appendAction(action(b), null);
    // Worked case: the actions a, a, b make 2 steps, and action index 2 (the b) is in step 1.
    assertEquals(2, history.getStepCount());
    assertEquals(1, history.getStepNumberForActionIndex(2));

    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    new ObjectOutputStream(bytes).writeObject(history);
    // Java serialization round trip; the copy must keep step 0 ending at index 1.
    MapHistory back = (MapHistory) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    assertEquals(1, back.getLastActionIndexForStep(0));
    back.appendAction(action(c), null);
    back.appendAction(action(c), null);
    assertEquals(5, back.getActionCount());
    // Appending c, c after loading starts step 2 at index 3, giving 5 actions in 3 steps, with
    // step 2 ending at index 4.
    assertEquals(3, back.getStepCount());
    assertEquals(2, back.getStepNumberForActionIndex(4));
    assertEquals(4, back.getLastActionIndexForStep(2));
    assertEquals(1, back.getLastActionIndexForStep(0));
  }
}
