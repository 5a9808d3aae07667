package com.android.pa.pavideosign;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.android.pa.pavideosign.data.VideoData;
import com.android.pa.pavideosign.imp.IProgressCallBack;
import com.android.pa.pavideosign.mode.VideoStateMachine;
import com.garrira.android.R;
import com.garrira.android.v2.base.component.loading.LoadingHelper;

import garrira.android.fragment.GarriraBaseFragmentV2;

/**
 * The face-sign video call: the agent's picture fills the page, the user's own sits in a corner
 * with the call controls over it. The call runs through VideoStateMachine with the "token" and
 * "videoData" arguments; registration was done before this page opened, so the call is dialed
 * straight away. Hanging up, or leaving the page, releases the call.
 */
public class VideoSignFragment extends GarriraBaseFragmentV2 {

    private VideoStateMachine stateMachine;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.video_sign_fragment, container, false);
        ViewGroup floatUI = (ViewGroup) root.findViewById(R.id.video_sign_float_ui);
        SurfaceView localView = (SurfaceView) root.findViewById(R.id.video_sign_local);
        SurfaceView remoteView = (SurfaceView) root.findViewById(R.id.video_sign_remote);
        root.findViewById(R.id.video_sign_hangup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stateMachine.releaseVideo();
            }
        });
        root.findViewById(R.id.video_sign_switch_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stateMachine.toggleCamera();
            }
        });

        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        VideoData videoData = (VideoData) args.getSerializable("videoData");
        stateMachine = new VideoStateMachine(getActivity());
        stateMachine.setProgressCallback(new IProgressCallBack() {
            @Override
            public void show(String content) {
                LoadingHelper.getInstance().show(getActivity(), content, false);
            }

            @Override
            public void dismiss() {
                LoadingHelper.getInstance().dismiss(getActivity());
            }
        });
        stateMachine.startVideoCall(videoData == null ? new VideoData() : videoData, floatUI, localView, remoteView,
                args.getString("token"), false);
        return root;
    }

    @Override
    public void onDestroyView() {
        stateMachine.releaseVideo();
        super.onDestroyView();
    }

    @Override
    public boolean onKeyBack(boolean isSystem) {
        stateMachine.releaseVideo();
        return true;
    }
}
