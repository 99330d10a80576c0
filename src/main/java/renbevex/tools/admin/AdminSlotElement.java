package renbevex.tools.admin;

/**
 *  This class holds the values for an element in the list of slots.
 *
 */
public class AdminSlotElement {
   /**
    * A list entry that pairs a slot id with its display text.
    */
   public int slotId;
   public String description;

   public AdminSlotElement(int id, String desc) {
      slotId = id;
      description = desc;
   }
}
