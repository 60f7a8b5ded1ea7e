package com.melvaren.lib.modservice.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modcore.model.Category;
import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modservice.manifest.ManifestEditor;
import com.melvaren.useragent.AbstractSession;

import java.util.ArrayList;

/**
 * A small shop in the session's current book: category 饮料, 可乐 (饮料) and 薯片 (no category),
 * customer 张三; orders are made with ManifestEditor, paid in cash, as the till saves them.
 */
public class TestShop {

    public final AbstractSession session;
    public Product cola;
    public Product chips;
    public Contacts zhang;

    public TestShop(AbstractSession session) {
        this.session = session;
        ServiceManager manager = session.getManager();
        Category drinks = new Category();
        drinks.setName("饮料");
        assertEquals(0, manager.getCategoryService().insertCategory(drinks));
        cola = product(manager, "可乐", drinks.getUuid(), 3);
        chips = product(manager, "薯片", "", 5);
        zhang = new Contacts();
        zhang.setName("张三");
        assertEquals(0, manager.getContactsService().insertContacts(zhang));
    }

    /** The shop as another device holds it: its copies of the two products. */
    public TestShop(AbstractSession session, Product cola, Product chips) {
        this.session = session;
        this.cola = cola;
        this.chips = chips;
    }

    private static Product product(ServiceManager manager, String name, String category, double price) {
        Product product = new Product();
        product.setName(name);
        product.setCategoryUUID(category);
        product.setSellPrice(price);
        assertEquals(0, manager.getProductService().addProduct(product, new ArrayList<>()));
        return product;
    }

    /** Saves an order of type with lines {product, count, price}; contact may be null. */
    public Manifest order(int type, Contacts contact, Object... lines) {
        ManifestEditor editor = new ManifestEditor(session, type);
        for (int i = 0; i < lines.length; i += 3) {
            Manifest.ManifestTransaction line = editor.buildTransactions((Product) lines[i], null).get(0);
            line.setProductCount(((Number) lines[i + 1]).doubleValue());
            line.setProductPrice(((Number) lines[i + 2]).doubleValue());
            editor.addTransaction(line);
        }
        if (contact != null) {
            editor.setContact(contact);
        }
        editor.setPayMethod(editor.getCashName());
        // 收银台先显示单号
        editor.getManifestId();
        Manifest manifest = editor.save();
        assertNotNull(manifest);
        return manifest;
    }

    /** Returns a whole order, as ManifestOperateService does for an order not paid online. */
    public void giveBack(Manifest manifest) {
        assertEquals(0, session.getManager().getManifestService().returnManifest3(manifest.getType(), manifest.getId()));
    }
}
