/*
 * Drives the redemption popup for one catalogue item. update looks the item up by position, shows
 * its title and costs, shows and clears only the input fields its form uses, and writes the user's
 * holdings through updateWithExtra. The OK click checks the fields in a fixed order and posts one
 * Message to the handler, carrying either a gap code or code 7 with the form and the joined
 * fields. Cancel only dismisses the window, and getPopup and getAnchor hand out the window and the
 * activity's decor view.
 */
package com.solsalio;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixdato.mahjong.R;
import app.config.GameConfig;

/**
 * The redemption form shown over the shop for one catalogue item. Its fields follow the item's form:
 * 1 phone number twice, 2 and 3 phone/address/ID card/name, 4 none. "兑换" checks the fields and reports
 * a gap to the handler (1 empty phone, 2 phones differ, 3 no address, 4 no ID, 5 no name, 6 bad name);
 * a complete form goes out as message 7 (arg1 = the form, obj = the space-joined fields: "pid tel tel2",
 * "pid tel address id name" or "pid").
 */
final class ExchangePopup implements View.OnClickListener {
    private final ExchangeActivity activity;
    private final Handler handler;
    private final PopupWindow popup;
    private final TextView titleText;
    private final TextView costText;
    private final TextView ownText;
    private final TextView extraText;
    private final EditText telEdit;
    private final EditText telAgainEdit;
    private final EditText addressEdit;
    private final EditText idEdit;
    private final EditText nameEdit;
    private final Button okButton;
    /**
     * This is the item the form was last filled for; it stays null until update finds one, and
     * onClick ignores OK while it is null.
     */
    private ExchangeItem item = null;

    ExchangePopup(ExchangeActivity exchangeActivity, Handler handler) {
        this.activity = exchangeActivity;
        this.handler = handler;
        View view = LayoutInflater.from(exchangeActivity).inflate(R.layout.exchange_popup, null);
        this.titleText = (TextView) view.findViewById(R.id.exchangepopup_title);
        this.costText = (TextView) view.findViewById(R.id.exchangepopup_cost);
        this.ownText = (TextView) view.findViewById(R.id.exchangepopup_own);
        this.extraText = (TextView) view.findViewById(R.id.exchangepopup_extra);
        this.telEdit = (EditText) view.findViewById(R.id.exchangepopup_tel);
        this.telAgainEdit = (EditText) view.findViewById(R.id.exchangepopup_tel2);
        this.addressEdit = (EditText) view.findViewById(R.id.exchangepopup_address);
        this.idEdit = (EditText) view.findViewById(R.id.exchangepopup_idcard);
        this.nameEdit = (EditText) view.findViewById(R.id.exchangepopup_name);
        this.okButton = (Button) view.findViewById(R.id.exchangepopup_ok);
        this.okButton.setOnClickListener(this);
        view.findViewById(R.id.exchangepopup_cancel).setOnClickListener(this);
        // The window size is the dimension resources scaled by GameConfig's factors, the same way
        // the shop cells are sized.
        int width = (int) (GameConfig.offsetX * exchangeActivity.getResources().getDimension(R.dimen.exchangepopup_width));
        int height = (int) (GameConfig.offsetY * exchangeActivity.getResources().getDimension(R.dimen.exchangepopup_height));
        this.popup = new PopupWindow(view, width, height);
    }

    public PopupWindow getPopup() {
        return this.popup;
    }

    public View getAnchor() {
        return this.activity.getWindow().getDecorView();
    }

    /** Fills the form for catalogue item pos, with the user's counts. */
    public void update(int pos, int feicui, int card, int jd, int laptop, int giftPack, int giftBox) {
        this.item = ExchangeDataManager.getInstance(this.activity).getItem(pos);
        // An out-of-range position returns early, which leaves the texts and fields of the
        // previous item in place.
        if (this.item == null) {
            return;
        }
        this.titleText.setText(this.item.title);
        this.costText.setText("需要: " + this.item.costText());
        int form = this.item.form;
        // The telephone field serves forms 1 to 3, its repeat serves only form 1, and address, ID
        // and name serve only forms 2 and 3; any other form value except 4 shows just the
        // telephone field.
        this.telEdit.setVisibility(form != 4 ? View.VISIBLE : View.GONE);
        this.telAgainEdit.setVisibility(form == 1 ? View.VISIBLE : View.GONE);
        this.addressEdit.setVisibility(form == 2 || form == 3 ? View.VISIBLE : View.GONE);
        this.idEdit.setVisibility(form == 2 || form == 3 ? View.VISIBLE : View.GONE);
        this.nameEdit.setVisibility(form == 2 || form == 3 ? View.VISIBLE : View.GONE);
        // Every field is emptied, hidden ones included, so nothing typed for an earlier item is
        // validated or sent.
        this.telEdit.setText("");
        this.telAgainEdit.setText("");
        this.addressEdit.setText("");
        this.idEdit.setText("");
        this.nameEdit.setText("");
        // The empty string clears the extra text, and giftBox and giftPack swap places to match
        // updateWithExtra's parameter order.
        updateWithExtra(feicui, card, "", jd, laptop, giftBox, giftPack);
        (form != 4 ? this.telEdit : this.okButton).requestFocus();
    }

    /** Shows the user's counts after a redemption, with the service's extra text. */
    public void updateWithExtra(int feicui, int card, String extra, int jd, int laptop, int giftBox, int giftPack) {
        // Holdings are always listed in this fixed order under the six catalogue names, whatever
        // the item costs.
        this.ownText.setText("您拥有: " + ExchangeDataManager.FEICUI + " " + feicui + "  " + ExchangeDataManager.CARD + " " + card
                + "  " + ExchangeDataManager.JD_CARD + " " + jd + "  " + ExchangeDataManager.LAPTOP + " " + laptop
                + "  " + ExchangeDataManager.GIFT_PACK + " " + giftPack + "  " + ExchangeDataManager.GIFT_BOX + " " + giftBox);
        this.extraText.setText(extra == null ? "" : extra);
    }

    public void onClick(View view) {
        if (view.getId() == R.id.exchangepopup_cancel) {
            this.popup.dismiss();
            return;
        }
        if (this.item == null) {
            return;
        }
        // The handler splits the fields on spaces, so none may hold one
        String tel = field(this.telEdit);
        String telAgain = field(this.telAgainEdit);
        String address = field(this.addressEdit);
        String id = field(this.idEdit);
        String name = field(this.nameEdit);
        int form = this.item.form;
        // 7 means the form is complete; the first failed check overwrites it, so form 2 with a
        // telephone number but no address gives 3 even when ID and name are empty too.
        int what = 7;
        String obj = "" + this.item.getId();
        if (form == 1) {
            if (tel.length() == 0) {
                what = 1;
            } else if (!tel.equals(telAgain)) {
                what = 2;
            }
            obj += " " + tel + " " + telAgain;
        } else if (form == 2 || form == 3) {
            if (tel.length() == 0) {
                what = 1;
            } else if (address.length() == 0) {
                what = 3;
            } else if (id.length() == 0) {
                what = 4;
            } else if (name.length() == 0) {
                what = 5;
            } else if (!name.matches("[\\p{L}·]+")) {
                what = 6;
            }
            // The fields are joined even when a check failed, but only a what of 7 sends them; a
            // gap code leaves arg1 and obj at their defaults.
            obj += " " + tel + " " + address + " " + id + " " + name;
        }
        // Form 4, and any form value outside 1 to 3, sends only the product id, with code 7.
        Message msg = new Message();
        msg.what = what;
        if (what == 7) {
            msg.arg1 = form;
            msg.obj = obj;
        }
        this.handler.sendMessage(msg);
    }

    private static String field(EditText edit) {
        // Every whitespace character is removed, inner ones included, so "12 34" becomes "1234".
        return edit.getText().toString().replaceAll("\\s", "");
    }
}
