/*
 * Builds an entity keyed "customer-1" with four descriptors: name, age, an enumerated size and a
 * read-only id. It fills in their values as text and shows the entity in an EntityPropertySheet on
 * the Swing event thread. The entity is printed as XML only once the window has closed.
 */
import com.ralnoro.entities.AttributeDescriptor;
import com.ralnoro.entities.AttributeGroup;
import com.ralnoro.entities.AttributeType;
import com.ralnoro.entities.Entity;
import com.ralnoro.entities.edit.visuals.swing.EntityPropertySheet;
import com.ralnoro.entities.persist.EntityPersistenceUtility;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Types;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Shows an entity in an EntityPropertySheet; when the window closes, prints the entity as XML.
 */
public class EntitySheetExample {

    public static void main(String[] args) throws Exception {
        Entity entity = new Entity();
        entity.setEntityKey("customer-1");
        // The cast is needed because AttributeGroupInterface declares neither setName nor
        // addAttributeDescriptor; -1 appends, so the descriptors keep the order they are added in.
        AttributeGroup group = (AttributeGroup) entity.getAttributeGroup();
        group.setName("Customer");
        group.addAttributeDescriptor(descriptor("name", "Name", Types.VARCHAR), -1);
        group.addAttributeDescriptor(descriptor("age", "Age", Types.INTEGER), -1);
        AttributeDescriptor size = descriptor("size", "Size", Types.VARCHAR);
        // The enumeration pairs the codes S, M and L with display texts; the value stored below is
        // the code "M", not "Medium".
        size.setConfigurationXML("<Configuration><Enumeration>"
            + "<Value name=\"S\"><Text>Small</Text></Value>"
            + "<Value name=\"M\"><Text>Medium</Text></Value>"
            + "<Value name=\"L\"><Text>Large</Text></Value>"
            + "</Enumeration></Configuration>");
        group.addAttributeDescriptor(size, -1);
        AttributeDescriptor id = descriptor("id", "Customer number", Types.INTEGER);
        // The setter takes a Boolean; name, age and size keep the descriptor default of
        // modifiable.
        id.setModifiable(Boolean.FALSE);
        group.addAttributeDescriptor(id, -1);
        entity.setAttribute("name", "Ada");
        entity.setAttribute("age", "36");
        entity.setAttribute("size", "M");
        entity.setAttribute("id", "1001");

        SwingUtilities.invokeLater(() -> {
            EntityPropertySheet sheet = new EntityPropertySheet();
            sheet.setModel(entity);
            JFrame frame = new JFrame("Entity");
            frame.getContentPane().add(sheet);
            // windowClosed fires only once the frame is disposed; hiding would never dispose it,
            // and exiting would end the program first.
            frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            frame.addWindowListener(new WindowAdapter() {
                public void windowClosed(WindowEvent e) {
                    System.out.println(EntityPersistenceUtility.writeXMLToString(entity, true));
                }
            });
            frame.pack();
            frame.setVisible(true);
        });
    }

    /**
     * Only INTEGER yields an "Integer" type and every other SQL type a "String" one; a label under
     * the null locale is what getLabel falls back to for any locale.
     */
    private static AttributeDescriptor descriptor(String name, String label, int sqlType) {
        AttributeDescriptor descriptor = new AttributeDescriptor(name);
        descriptor.setType(new AttributeType(sqlType == Types.INTEGER ? "Integer" : "String", sqlType));
        descriptor.setLabel(null, label);
        return descriptor;
    }
}
