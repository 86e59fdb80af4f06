/*
 * Shows each Vehicle as a RecyclerView row with its name and a status icon. onCreateViewHolder
 * inflates a row, and onBindViewHolder hands the vehicle at that position to VehicleHolder.bind.
 * bind chooses the icon from the engine state, the speed and the icon type. setVehicles swaps in a
 * new copy of the list and redraws every row. The Context given to the constructor is used to load
 * drawables with its theme.
 */
package com.alberia.vts.adapters;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alberia.vts.R;
import com.alberia.vts.model.Vehicle;

import java.util.ArrayList;
import java.util.List;

public class VehicleListAdapter1 extends RecyclerView.Adapter<VehicleListAdapter1.VehicleHolder> {

    /**
     * The constructor stores the caller's list itself. setVehicles replaces it with a private
     * copy.
     */
    private List<Vehicle> myVehicles;
    private Context context;

    public VehicleListAdapter1(List<Vehicle> vehicles,Context ctx){

        myVehicles = vehicles;
        context = ctx;
    }

    @Override
    public VehicleHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row itself. The parent is still
        // passed so the row's layout parameters are resolved.
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.vehicle_list_row,parent,false
        );

        return new VehicleHolder(view);
    }

    @Override
    public void onBindViewHolder(VehicleHolder holder, int position) {

        Vehicle vehicle = myVehicles.get(position);

        holder.bind(vehicle);

    }

    public void setVehicles(List<Vehicle> list){

        // Copying into a new list stops later changes to the caller's list from altering the rows.
        // notifyDataSetChanged then rebinds all rows against the new size.
        myVehicles = new ArrayList<>();
        myVehicles.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {

        return myVehicles.size();
    }

    public class VehicleHolder extends RecyclerView.ViewHolder {

        TextView vName;
        ImageView vImg;

        public VehicleHolder(View itemView) {

            super(itemView);

            vName = (TextView) itemView.findViewById(R.id.vName_lebel);
            vImg = (ImageView) itemView.findViewById(R.id.statusImage);
        }

        public void bind(Vehicle vehicle){

            // An empty speed string counts as 0.0. Any other text must parse as a double, or
            // parseDouble throws NumberFormatException.
            double speed;

            if(!vehicle.getvSpeed().equals("")) {
                speed = Double.parseDouble(vehicle.getvSpeed());
            } else {
                speed = 0.0;
            }

            if (vehicle != null) {

                // An engine value of exactly "OFF" gives the red icon whatever the speed.
                // Otherwise a speed above zero gives green, and anything else gives blue. For
                // example, engine "ON" with speed "12.5" is green, and engine "ON" with speed ""
                // is blue. Icon type "1" picks the plain drawables, "2" picks the ship drawables,
                // and any other type sets no image.
                if (vehicle.getvEngine().equals("OFF")) {
                    // The themed two-argument getDrawable exists only from Lollipop, so older
                    // devices set the resource id directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if(vehicle.getvIconType().equals("1")) {
                            vImg.setImageDrawable(context.getResources().getDrawable(R.drawable.red, context.getTheme()));
                        } else if(vehicle.getvIconType().equals("2")) {
                            vImg.setImageDrawable(context.getResources().getDrawable(R.drawable.ship_red, context.getTheme()));
                        }
                    } else {
                        if(vehicle.getvIconType().equals("1")) {
                            vImg.setImageResource(R.drawable.red);
                        } else if(vehicle.getvIconType().equals("2")) {
                            vImg.setImageResource(R.drawable.ship_red);
                        }
                    }
                } else if (speed > 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if(vehicle.getvIconType().equals("1")) {
                            vImg.setImageDrawable(context.getResources().getDrawable(R.drawable.green, context.getTheme()));
                        } else if(vehicle.getvIconType().equals("2")) {
                            vImg.setImageDrawable(context.getResources().getDrawable(R.drawable.ship_green, context.getTheme()));
                        }
                    } else {
                        if(vehicle.getvIconType().equals("1")) {
                            vImg.setImageResource(R.drawable.green);
                        } else if(vehicle.getvIconType().equals("2")) {
                            vImg.setImageResource(R.drawable.ship_green);
                        }
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if(vehicle.getvIconType().equals("1")) {
                            vImg.setImageDrawable(context.getResources().getDrawable(R.drawable.blue, context.getTheme()));
                        } else if(vehicle.getvIconType().equals("2")) {
                            vImg.setImageDrawable(context.getResources().getDrawable(R.drawable.ship_blue, context.getTheme()));
                        }
                    } else {
                        if(vehicle.getvIconType().equals("1")) {
                            vImg.setImageResource(R.drawable.blue);
                        } else if(vehicle.getvIconType().equals("2")) {
                            vImg.setImageResource(R.drawable.ship_blue);
                        }
                    }
                }
            }
            // The name is set after the icon for every vehicle.
            vName.setText(vehicle.getvName());
        }
    }
}
