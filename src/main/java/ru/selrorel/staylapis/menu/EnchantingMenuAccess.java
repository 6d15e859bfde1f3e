/*
 * Reads two private fields of the vanilla enchanting menu: its enchant slot container and its
 * level access. Each field is located by type once, when this class loads, and made accessible.
 * Callers pass a menu and get back that field's current value, cast to the expected type.
 */
package ru.selrorel.staylapis.menu;

import java.lang.reflect.Field;

import net.minecraft.world.Container;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.EnchantmentMenu;

public final class EnchantingMenuAccess {
    /**
     * The first declared field whose type fits is used, whatever its name. If no field fits, class
     * initialization fails.
     */
    private static final Field ENCHANT_SLOTS_FIELD = findFieldByType(Container.class);
    private static final Field ACCESS_FIELD = findFieldByType(ContainerLevelAccess.class);

    private EnchantingMenuAccess() {
    }

    public static Container getEnchantSlots(EnchantmentMenu menu) {
        return readField(ENCHANT_SLOTS_FIELD, menu, Container.class);
    }

    public static ContainerLevelAccess getAccess(EnchantmentMenu menu) {
        return readField(ACCESS_FIELD, menu, ContainerLevelAccess.class);
    }

    private static Field findFieldByType(Class<?> fieldType) {
        for (Field field : EnchantmentMenu.class.getDeclaredFields()) {
            // isAssignableFrom also accepts fields declared as a subtype of the wanted type.
            if (fieldType.isAssignableFrom(field.getType())) {
                field.setAccessible(true);
                return field;
            }
        }

        throw new IllegalStateException("Failed to find EnchantmentMenu field for type " + fieldType.getName());
    }

    private static <T> T readField(Field field, Object owner, Class<T> fieldType) {
        try {
            // The cast cannot fail, because the field was chosen for a compatible type.
            return fieldType.cast(field.get(owner));
        } catch (IllegalAccessException exception) {
            throw new IllegalStateException("Failed to access EnchantmentMenu field " + field.getName(), exception);
        }
    }
}
