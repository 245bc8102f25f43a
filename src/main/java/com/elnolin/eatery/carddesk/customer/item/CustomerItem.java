/*
 * Builds one tappable row for a customer list. The constructor inflates the customer_item layout
 * and registers this object as the click listener of its container, and initWithCustomer then
 * fills in name, mobile and a sex-based icon and shows the row. A tap on the container is passed
 * back to the owning CustomerDataView through selectItem. setSelected swaps the container
 * background between the selected and normal drawables.
 */
package com.elnolin.eatery.carddesk.customer.item;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnolin.card.bo.Customer;
import com.elnolin.eatery.card.Platform;
import com.elnolin.eatery.card.exception.IExceptionHandler;
import com.elnolin.eatery.carddesk.CardApplication;
import com.elnolin.eatery.carddesk.IViewItem;
import com.elnolin.eatery.carddesk.R;
import com.elnolin.eatery.carddesk.activity.MainActivity;
import com.elnolin.eatery.carddesk.customer.CustomerDataView;

public class CustomerItem implements IViewItem, View.OnClickListener {

    private LayoutInflater inflater;

    private CustomerDataView customerDataView;

    private View customerView;

    private LinearLayout itemBtn;

    private Customer customer;

    private ImageView customerImg;
    private TextView customerNameTxt;
    private TextView customerPhoneTxt;

    private IExceptionHandler exceptionHandler;

    /**
     * init runs last so that the inflater is already stored. The row exists but stays blank until
     * initWithCustomer is called.
     */
    public CustomerItem(CardApplication application, Platform platform, MainActivity context,
                        LayoutInflater inflater, CustomerDataView customerDataView) {
        this.inflater = inflater;
        this.customerDataView = customerDataView;
        exceptionHandler = platform.getExceptionHandler();
        this.init();
    }

    @Override
    public void init() {
        this.initMainView();
        this.initButtonEvent();
    }

    @Override
    public void initMainView() {
        // With a null parent, the layout_* attributes of the layout's root are not applied at
        // inflation.
        customerView = inflater.inflate(R.layout.customer_item, null);

        itemBtn = (LinearLayout) customerView.findViewById(R.id.btn_customer_item);

        customerImg = (ImageView) customerView.findViewById(R.id.customer_img);

        customerNameTxt = (TextView) customerView.findViewById(R.id.customer_name);
        customerPhoneTxt = (TextView) customerView.findViewById(R.id.customer_phone);
    }

    private void initButtonEvent() {
        this.itemBtn.setOnClickListener(this);
    }

    public void initWithCustomer(Customer customer) {
        this.customer = customer;

        customerNameTxt.setText(customer.getName());
        customerPhoneTxt.setText(customer.getMobile());
        // Sex 1 shows the boy image and 2 the girl image. Any other value leaves whatever image
        // the layout or an earlier customer put there.
        if (customer.getSex() == (short) 1) {
            this.customerImg.setImageResource(R.drawable.boy);
        } else if (customer.getSex() == (short) 2) {
            this.customerImg.setImageResource(R.drawable.girl);
        }

        this.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Any Throwable raised while handling the tap is given to the platform handler rather than
        // propagating out of the click callback.
        try {
            // The listener is registered only on itemBtn, so this check just confirms that the
            // source is that container.
            if (v instanceof LinearLayout) {
                LinearLayout btn = (LinearLayout) v;
                if (btn == itemBtn) {
                    itemSelect();
                }
            }
        } catch (Throwable t) {
            exceptionHandler.handlerException(t);
        }
    }

    @Override
    public void itemSelect() {
        customerDataView.selectItem(this);
    }

    /**
     * Only the background changes; the row does not track its own selection state.
     */
    public void setSelected(boolean selected) {
        if (selected) {
            itemBtn.setBackgroundResource(R.drawable.btn_item_selected_b);
        } else {
            itemBtn.setBackgroundResource(R.drawable.btn_item);
        }

    }

    @Override
    public void setVisibility(int visibility) {
        this.customerView.setVisibility(visibility);
    }

    @Override
    public View getItemView() {
        return customerView;
    }

    public Customer getCustomer() {
        return customer;
    }
}
