/*
 * Guide page that fills its view with one center-cropped image, loaded by Glide from the resource
 * id each subclass returns. Tapping the image stores the boolean guide as true in the fb
 * preferences, written at once with commit, and then finishes the host activity.
 */
package net.draveza.down.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ImageView imageView = new ImageView(getActivity());
        Glide.with(this).load(getImageResId()).into(imageView);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setOnClickListener(this);
        return imageView;
    }

    abstract int getImageResId();

    @Override
    public void onClick(View v) {
        SharedPreferences sp = getActivity().getSharedPreferences("fb", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("guide", true);
        editor.commit();
        getActivity().finish();
    }
}
