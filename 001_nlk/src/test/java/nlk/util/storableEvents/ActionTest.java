/*
 * Checks that StorableEventHandler turns a text-change event into an EntityModifiedAction. It also
 * checks that setUndoActions turns four kinds of undo events into actions of matching kinds, and
 * that the action with its undo list survives Java serialization.
 */
package nlk.util.storableEvents;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

import org.junit.Test;

import nlk.base.Concept;
import nlk.base.Connection;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConnection;
import nlk.base.ObjectId;
import nlk.event.cmap.CMapAddEntityEvt;
import nlk.event.cmap.CMapEntityTextModifiedEvt;
import nlk.event.cmap.CMapModifyEntityTextEvt;
import nlk.event.cmap.CMapReplaceEntityEvt;
import nlk.event.cmap.CMapSetBidirectionalValueEvt;

/**
 * Actions made from map events, their undo actions, and their storage.
 */
public class ActionTest
{
    /**
     * Every action this handler makes carries the client user name ann, which is read back after
     * serialization.
     */
    private StorableEventHandler handler = new StorableEventHandler("ann");

    @Test
    public void aTextChangeBecomesAnActionWithItsUndo() throws Exception
    {
        GraphicalConcept gc = new GraphicalConcept(new Concept("ice"));
        CMapEntityTextModifiedEvt done = new CMapEntityTextModifiedEvt();
        done._ge = gc;
        done._text = "ice";
        done._actionId = new ObjectId();
        Action action = handler.handleCMapEntityModifiedEvt(done);
        assertTrue(action instanceof EntityModifiedAction);
        // The kind of change is recorded as a fixed action id, kept apart from the event id taken
        // from _actionId.
        assertEquals(Action.ENTITY_TEXT_MODIFIED_ACTION_ID, action.getActionId());
        assertEquals(done._actionId, action.getEventId());
        assertSame(gc, action.getVectorOfEntities().elementAt(0));

        CMapModifyEntityTextEvt undoText = new CMapModifyEntityTextEvt();
        undoText._ge = gc;
        // Differs from the done text, ice, so the undo's text can be told apart from it.
        undoText._text = "water";
        GraphicalConcept other = new GraphicalConcept(new Concept("steam"));
        CMapReplaceEntityEvt undoReplace = new CMapReplaceEntityEvt();
        undoReplace._ge = gc;
        undoReplace._geNew = other;
        CMapAddEntityEvt undoAdd = new CMapAddEntityEvt();
        undoAdd._ge = other;
        Connection c = new Connection(gc.getNodeRef(), other.getNodeRef());
        CMapSetBidirectionalValueEvt undoBidirectional = new CMapSetBidirectionalValueEvt();
        undoBidirectional._ge = new GraphicalConnection(c);
        undoBidirectional._bidirectional = true;
        Vector undo = new Vector();
        undo.add(undoText);
        undo.add(undoReplace);
        undo.add(undoAdd);
        undo.add(undoBidirectional);
        // Each undo event is converted through the handler in the order of the list, as the
        // indexes checked below show.
        action.setUndoActions(undo, handler);

        Vector undone = action.getUndoActions();
        assertEquals(4, undone.size());
        assertEquals("water", ((Action) undone.get(0)).get(StorableEventHandler.TEXT_KEY));
        // For a replace, the undo lists the new entity first and the replaced one second.
        Vector replaced = ((Action) undone.get(1)).getVectorOfEntities();
        assertSame(other, replaced.get(0));
        assertSame(gc, replaced.get(1));
        assertTrue(undone.get(2) instanceof EntityAddedAction);
        // The direction flag travels in the action's _biDirectionalValue field.
        assertTrue(((ConnectionDirectionModifiedAction) undone.get(3))._biDirectionalValue);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(action);
        out.close();
        // A plain Java serialization round trip of the whole action.
        Action back = (Action) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(action.getTime(), back.getTime());
        assertEquals("ann", back.getClientUserName());
        assertEquals(4, back.getUndoActions().size());
        assertTrue(((ConnectionDirectionModifiedAction) back.getUndoActions().get(3))._biDirectionalValue);
        // The entity inside the action is serialized with it, so its label comes back.
        assertEquals("ice", ((GraphicalConcept) back.getVectorOfEntities().get(0)).getNodeLabel());
    }
}
