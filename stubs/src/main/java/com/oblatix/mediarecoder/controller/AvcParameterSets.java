// Stand-in for the capture and encode library: writes the H.264 SPS and PPS its encoders put out.
package com.oblatix.mediarecoder.controller;

import java.io.ByteArrayOutputStream;

/** Baseline-profile SPS and PPS NAL units (header byte included, no start code). */
final class AvcParameterSets {
    /** level_idc, MaxFS (macroblocks), MaxMBPS (macroblocks/s), MaxBR (kbit/s), from Table A-1. */
    private static final int[][] LEVELS = {
            {10, 99, 1485, 64}, {11, 396, 3000, 192}, {12, 396, 6000, 384}, {13, 396, 11880, 768},
            {20, 396, 11880, 2000}, {21, 792, 19800, 4000}, {22, 1620, 20250, 4000},
            {30, 1620, 40500, 10000}, {31, 3600, 108000, 14000}, {32, 5120, 216000, 20000},
            {40, 8192, 245760, 20000}, {41, 8192, 245760, 50000}, {42, 8704, 522240, 50000},
            {50, 22080, 589824, 135000}, {51, 36864, 983040, 240000}, {52, 36864, 2073600, 240000}};

    private AvcParameterSets() {
    }

    static byte[] sps(int width, int height, int fps, int maxBps) {
        int mbWidth = (width + 15) / 16;
        int mbHeight = (height + 15) / 16;
        Bits b = new Bits();
        b.u(8, 0x67);                  // nal_ref_idc 3, nal_unit_type 7
        b.u(8, 66);                    // profile_idc: Baseline
        b.u(8, 0xC0);                  // constraint_set0 and set1: constrained baseline
        b.u(8, level(mbWidth * mbHeight, fps, maxBps));
        b.ue(0);                       // seq_parameter_set_id
        b.ue(0);                       // log2_max_frame_num_minus4
        b.ue(2);                       // pic_order_cnt_type
        b.ue(1);                       // max_num_ref_frames
        b.u(1, 0);                     // gaps_in_frame_num_value_allowed_flag
        b.ue(mbWidth - 1);             // pic_width_in_mbs_minus1
        b.ue(mbHeight - 1);            // pic_height_in_map_units_minus1
        b.u(1, 1);                     // frame_mbs_only_flag
        b.u(1, 1);                     // direct_8x8_inference_flag
        // 4:2:0 frames crop in units of 2 luma samples.
        int cropRight = (mbWidth * 16 - width) / 2;
        int cropBottom = (mbHeight * 16 - height) / 2;
        if (cropRight > 0 || cropBottom > 0) {
            b.u(1, 1);
            b.ue(0);
            b.ue(cropRight);
            b.ue(0);
            b.ue(cropBottom);
        } else {
            b.u(1, 0);
        }
        b.u(1, 0);                     // vui_parameters_present_flag
        return b.nal();
    }

    static byte[] pps() {
        Bits b = new Bits();
        b.u(8, 0x68);                  // nal_ref_idc 3, nal_unit_type 8
        b.ue(0);                       // pic_parameter_set_id
        b.ue(0);                       // seq_parameter_set_id
        b.u(1, 0);                     // entropy_coding_mode_flag: CAVLC
        b.u(1, 0);                     // bottom_field_pic_order_in_frame_present_flag
        b.ue(0);                       // num_slice_groups_minus1
        b.ue(0);                       // num_ref_idx_l0_default_active_minus1
        b.ue(0);                       // num_ref_idx_l1_default_active_minus1
        b.u(1, 0);                     // weighted_pred_flag
        b.u(2, 0);                     // weighted_bipred_idc
        b.ue(0);                       // pic_init_qp_minus26: se(0) codes as ue(0)
        b.ue(0);                       // pic_init_qs_minus26
        b.ue(0);                       // chroma_qp_index_offset
        b.u(1, 1);                     // deblocking_filter_control_present_flag
        b.u(1, 0);                     // constrained_intra_pred_flag
        b.u(1, 0);                     // redundant_pic_cnt_present_flag
        return b.nal();
    }

    private static int level(int frameMbs, int fps, int bps) {
        for (int[] l : LEVELS) {
            if (frameMbs <= l[1] && (long) frameMbs * fps <= l[2] && bps <= l[3] * 1000L) {
                return l[0];
            }
        }
        return 52;
    }

    private static final class Bits {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private int current;
        private int count;

        void u(int bits, int value) {
            for (int i = bits - 1; i >= 0; i--) {
                current = (current << 1) | ((value >> i) & 1);
                if (++count == 8) {
                    out.write(current);
                    current = 0;
                    count = 0;
                }
            }
        }

        /** Exp-Golomb: as many zeros as value+1 has bits after its first, then value+1. */
        void ue(int value) {
            int bits = 32 - Integer.numberOfLeadingZeros(value + 1);
            u(bits - 1, 0);
            u(bits, value + 1);
        }

        /** rbsp_trailing_bits, then emulation prevention bytes. */
        byte[] nal() {
            u(1, 1);
            while (count != 0) {
                u(1, 0);
            }
            byte[] rbsp = out.toByteArray();
            ByteArrayOutputStream nal = new ByteArrayOutputStream();
            int zeros = 0;
            for (byte x : rbsp) {
                if (zeros == 2 && (x & 0xFF) <= 3) {
                    nal.write(3);
                    zeros = 0;
                }
                nal.write(x);
                zeros = x == 0 ? zeros + 1 : 0;
            }
            return nal.toByteArray();
        }
    }
}
