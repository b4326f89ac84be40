/*
 * Holds one check within a batch: its batch, item, front and back image strings, and three status
 * flags, with field-wise equality, hashing and text. The one-argument constructor builds an empty
 * item from the batch and delegates through the masked constructor, which derives each masked flag
 * from the images and item before reaching the full constructor. JSON conversion in both
 * directions uses one shared Gson instance.
 */
package com.example.bgulotta.rdareferenceapp.ui.check;

import com.google.gson.Gson;

import telvatra.eps.mobile.rdc.models.Batch;
import telvatra.eps.mobile.rdc.models.Item;

import java.math.BigDecimal;
import java.util.Objects;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class Check {
    public static final Companion Companion = new Companion();

    private final Batch batch;

    private final Item item;
    private final String checkFront;

    private final String checkBack;

    private final boolean checkImagesRead;

    private boolean dataFieldsRead;

    private boolean isNew;


    public final Batch getBatch() {
        return this.batch;
    }


    public final Item getItem() {
        return this.item;
    }


    public final String getCheckFront() {
        return this.checkFront;
    }


    public final String getCheckBack() {
        return this.checkBack;
    }


    public final boolean getCheckImagesRead() {
        return this.checkImagesRead;
    }


    public final boolean getDataFieldsRead() {
        return this.dataFieldsRead;
    }

    public final boolean isNew() {
        return this.isNew;
    }

    public Check(Batch batch, Item item, String checkFront, String checkBack, boolean checkImagesRead, boolean dataFieldsRead, boolean isNew) {
        super();
        this.batch = batch;
        this.item = item;
        this.checkFront = checkFront;
        this.checkBack = checkBack;
        this.checkImagesRead = checkImagesRead;
        this.dataFieldsRead = dataFieldsRead;
        this.isNew = isNew;
    }

    public Check(Batch batch) {
        // Mask 112 is 16 + 32 + 64, so all three false arguments are ignored and every flag is
        // derived; with null front and back, checkImagesRead comes out false.
        this(batch, new Item("", batch.getBatchReference(), "", "", "", "", "", "", BigDecimal.ZERO, "", CollectionsKt.emptyList(), CollectionsKt.emptyList(), null), null, null, false, false, false, 112, null);
    }

    public final String toJson() {
        // Gson writes the non-static fields, with batch and item as nested objects.
        return Check.getGson().toJson(this);
    }

    public final Check copy(Batch batch, Item item, String checkFront, String checkBack, boolean checkImagesRead, boolean dataFieldsRead, boolean isNew) {
        return new Check(batch, item, checkFront, checkBack, checkImagesRead, dataFieldsRead, isNew);
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof Check) {
                Check check = (Check) other;
                if (Objects.equals(this.batch, check.batch) && Objects.equals(this.item, check.item) && Objects.equals(this.checkFront, check.checkFront) && Objects.equals(this.checkBack, check.checkBack) && this.checkImagesRead == check.checkImagesRead && this.dataFieldsRead == check.dataFieldsRead && this.isNew == check.isNew) {

                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        Batch batch = this.batch;
        // Folds fields in the same order equals compares them, multiplying by 31 after each; null
        // adds 0, false adds 0 and true adds 1. With everything null or false the result is 0, and
        // with only isNew true it is 1.
        int result = (batch != null ? batch.hashCode() : 0) * 31;
        Item item = this.item;
        result = (result + (item != null ? item.hashCode() : 0)) * 31;
        String side = this.checkFront;
        result = (result + (side != null ? side.hashCode() : 0)) * 31;
        side = this.checkBack;
        result = (result + (side != null ? side.hashCode() : 0)) * 31;
        boolean imagesRead = this.checkImagesRead;
        result = (result + (imagesRead ? 1 : 0)) * 31;
        boolean flag = this.dataFieldsRead;

        int dataFieldsHash = (flag ? 1 : 0);
        flag = this.isNew;
        return (result + dataFieldsHash) * 31 + (flag ? 1 : 0);
    }

    @Override
    public String toString() {
        return "Check(batch=" + this.batch + ", item=" + this.item + ", checkFront=" + this.checkFront + ", checkBack=" + this.checkBack + ", checkImagesRead=" + this.checkImagesRead + ", dataFieldsRead=" + this.dataFieldsRead + ", isNew=" + this.isNew + ")";
    }

    // bits 16, 32 and 64 of mask select the defaults for checkImagesRead, dataFieldsRead and isNew
    public Check(Batch batch, Item item, String checkFront, String checkBack, boolean checkImagesRead, boolean dataFieldsRead, boolean isNew, int mask, DefaultConstructorMarker marker) {
        // A set bit replaces the passed value: images count as read only when front and back are
        // both non-null and non-empty, so front "a" with back "" gives false. Bits 32 and 64 read
        // the item, so item must be non-null when either is set.
        this(batch, item, checkFront, checkBack,
                (mask & 16) != 0
                        ? checkFront != null && checkFront.length() != 0 && checkBack != null && checkBack.length() != 0
                        : checkImagesRead,
                (mask & 32) != 0 ? !item.getDataFields().isEmpty() : dataFieldsRead,
                (mask & 64) != 0 ? item.getItemReference().length() == 0 : isNew);
    }

    /**
     * Bits 1 to 64 map in order to batch, item, checkFront, checkBack, checkImagesRead,
     * dataFieldsRead and isNew, and a set bit keeps the field of check instead of the argument.
     * Mask 127 returns a copy equal to check, and mask 126 changes only the batch.
     */
    public static Check copy$default(Check check, Batch batch, Item item, String checkFront, String checkBack, boolean checkImagesRead, boolean dataFieldsRead, boolean isNew, int mask, Object marker) {
        if ((mask & 1) != 0) {
            batch = check.batch;
        }

        if ((mask & 2) != 0) {
            item = check.item;
        }

        if ((mask & 4) != 0) {
            checkFront = check.checkFront;
        }

        if ((mask & 8) != 0) {
            checkBack = check.checkBack;
        }

        if ((mask & 16) != 0) {
            checkImagesRead = check.checkImagesRead;
        }

        if ((mask & 32) != 0) {
            dataFieldsRead = check.dataFieldsRead;
        }

        if ((mask & 64) != 0) {
            isNew = check.isNew;
        }

        return check.copy(batch, item, checkFront, checkBack, checkImagesRead, dataFieldsRead, isNew);
    }


    public static Check fromJson(String json) {
        return Companion.fromJson(json);
    }

    public static final class Companion {

        /**
         * Gson fills fields reflectively without running these constructors, so flags take
         * whatever the JSON holds, and missing ones stay false.
         */
        public final Check fromJson(String json) {
            return Check.getGson().fromJson(json, Check.class);
        }

        private Companion() {
        }
    }

    private static final Gson gson = new Gson();

    public static final Gson getGson() {
        return gson;
    }
}
