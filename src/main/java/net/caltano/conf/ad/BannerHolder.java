package net.caltano.conf.ad;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvalio.sdk.IAdInfo;

import net.caltano.hlzzx.R;

public final class BannerHolder implements View.OnClickListener {

    IAdInfo ad;

    View root;
    TextView titleView, descView;
    ImageView image, logo;

    public BannerHolder(ViewGroup parent) {
        root = View.inflate(parent.getContext(), R.layout.bc, parent);
        titleView = (TextView) root.findViewById(R.id.title);
        descView = (TextView) root.findViewById(R.id.h1);
        image = (ImageView) root.findViewById(R.id.gy);
        logo = (ImageView) root.findViewById(R.id.h3);
        root.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        ad.click(v);
    }
}
